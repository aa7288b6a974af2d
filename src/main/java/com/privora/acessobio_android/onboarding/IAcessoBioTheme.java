package com.privora.acessobio_android.onboarding;

/**
 * Colors are typed Object because each one is passed to core.parseColor, which decides the
 * accepted forms.
 */
public interface IAcessoBioTheme {

    Object getColorBackground();

    Object getColorBoxMessage();

    Object getColorTextMessage();

    Object getColorBackgroundPopupError();

    Object getColorTextPopupError();

    Object getColorBackgroundButtonPopupError();

    Object getColorTextButtonPopupError();

    Object getColorBackgroundTakePictureButton();

    Object getColorIconTakePictureButton();

    Object getColorBackgroundBottomDocument();

    Object getColorTextBottomDocument();

    Object getColorSilhouetteSuccess();

    Object getColorSilhouetteError();

}
