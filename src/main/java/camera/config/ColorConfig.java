/*
 * Holds the theme colours as ints, which restoreColors fills from a capture screen's extras. A
 * colour left at 0 is treated as unset.
 */
package camera.config;

import android.os.Bundle;

/**
 * The theme colours a capture screen reads from its intent; 0 means not set.
 */
public class ColorConfig {
    public int backgroundColor;
    public int boxMessageColor;
    public int textMessageColor;
    public int takePictureButtonBackgroundColor;
    public int takePictureButtonIconColor;
    public int bottomBackgroundColor;
    public int bottomTextColor;
    public int borderColor;
    public int silhouetteErrorColor;

    /**
     * Reads the extras that CameraPreparer writes from the builder's colours.
     */
    public void restoreColors(Bundle bundle) {
        // Bundle.getInt returns 0 for a missing key, so any colour CameraPreparer did not write
        // reads as unset.
        backgroundColor = bundle.getInt("colorBackground");
        boxMessageColor = bundle.getInt("colorBoxMessage");
        textMessageColor = bundle.getInt("colorTextMessage");
        takePictureButtonBackgroundColor = bundle.getInt("colorBackgroundTakePictureButton");
        takePictureButtonIconColor = bundle.getInt("colorIconTakePictureButton");
        bottomBackgroundColor = bundle.getInt("colorBackgroundBottomDocument");
        bottomTextColor = bundle.getInt("colorTextBottomDocument");
        // borderColor takes the silhouette-success colour; the error colour has its own field.
        borderColor = bundle.getInt("colorSilhouetteSuccess");
        silhouetteErrorColor = bundle.getInt("colorSilhouetteError");
    }
}
