/*
 * Click handler that only marks a document capture as pending on its activity through
 * DocumentXActivity.setCapturePending; it takes no picture itself.
 */
package app.camera;

import android.view.View;

import com.privora.acessobio_android.activities.DocumentXActivity;

public class DocumentCaptureClickListener implements View.OnClickListener {
    public final DocumentXActivity activity;

    public DocumentCaptureClickListener(DocumentXActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        DocumentXActivity.setCapturePending(activity, true);
    }
}
