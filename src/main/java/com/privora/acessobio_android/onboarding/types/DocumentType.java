/*
 * Document kinds, each with a fixed numeric id that can be read through getId or the public field.
 */
package com.privora.acessobio_android.onboarding.types;

public enum DocumentType {
    RG_FRENTE(501),
    RG_VERSO(502),
    CNH(4),
    NONE(99);

    public int id;

    DocumentType(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
