// Stand-in for ML Kit's face detection, which no registry here serves: answers through a real
// Task with the faces in view when the image is handed over.
package com.google.mlkit.vision.face;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;

import java.util.List;

public class FaceDetector {

    FaceDetector() {
    }

    public Task<List<Face>> process(InputImage image) {
        if (image == null) {
            return Tasks.forException(new IllegalArgumentException("No image to detect faces in"));
        }
        // Completes at once without reading pixels; ML Kit detects asynchronously.
        return Tasks.forResult(FaceDetection.facesInView());
    }
}
