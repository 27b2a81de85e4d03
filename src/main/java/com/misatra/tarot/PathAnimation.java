/*
 * Moves a view along a Path and turns it to follow the path's direction. Each frame maps
 * interpolatedTime to a distance along the measured length, reads the position and tangent there,
 * and builds a rotate-then-translate matrix.
 */
package com.misatra.tarot;

import android.graphics.Path;
import android.graphics.PathMeasure;
import android.view.animation.Animation;
import android.view.animation.Transformation;

class PathAnimation extends Animation 
{
    private Path path;
    private PathMeasure pathMeasure;
    private float pathLength;

    // Current position and tangent
    private float[] pos;
    private float[] tan;

    private int pivotX;
    private int pivotY;

    PathAnimation(Path p, int pivotX, int pivotY) 
    {
        this.path = p;

        pathMeasure = new PathMeasure(this.path, false);
        pathLength = pathMeasure.getLength();

        pos = new float[2];
        tan = new float[2];

        this.pivotX = pivotX;
        this.pivotY = pivotY;
    }

    @Override
    public void applyTransformation(float interpolatedTime, Transformation transformation) 
    {
        transformation.getMatrix().reset();
        pathMeasure.getPosTan(pathLength * interpolatedTime, pos, tan);
        // Tangent angle plus 90 degrees: tangent (1,0) gives 90 and (0,1) gives 180, while (-1,0)
        // gives 270, which wraps below to -90, keeping the range -180 to 180.
        float rotation = (float)((Math.atan2(tan[1], tan[0]) * 180.0) / Math.PI + 90);

        if (rotation > 180)
        	rotation -= 360;
        
        // Rotation about the pivot is applied first and the path position is added after, so the
        // view turns in place before it moves.
        transformation.getMatrix().preRotate(rotation, this.pivotX, this.pivotY);
        transformation.getMatrix().postTranslate(pos[0], pos[1]);
    }

}
