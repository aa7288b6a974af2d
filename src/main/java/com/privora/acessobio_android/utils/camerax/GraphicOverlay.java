package com.privora.acessobio_android.utils.camerax;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashSet;
import java.util.Set;

/** A view which renders a series of custom graphics to be overlayed on top of an associated preview. */
public class GraphicOverlay extends View {
    /**
     * Guards graphics. Code that adds or removes graphics must hold this lock, or onDraw may
     * iterate during a change and fail.
     */
    public final Object lock = new Object();
    /**
     * As a HashSet, draw order is unspecified and an equal graphic is held only once.
     */
    public Set<Graphic> graphics = new HashSet<>();

    @SuppressWarnings("unused")
    public GraphicOverlay (Context context, AttributeSet attrs) { super(context, attrs); }

    @Override
    public void onDraw (Canvas canvas) {
        super.onDraw(canvas);
        synchronized (lock) { for (Graphic graphic : graphics) graphic.draw(canvas); } }


    /** Base class for a custom graphics object to be rendered within the graphic overlay. Subclass this and implement the {@link Graphic#draw(Canvas)} method to define the graphics element. */
    public abstract static class Graphic {
        public abstract void draw (Canvas canvas); }
}
