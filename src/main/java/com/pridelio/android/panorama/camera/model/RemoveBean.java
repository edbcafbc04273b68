/*
 * Pairs a removal position with the position of its parent, both fixed by the constructor.
 */
package com.pridelio.android.panorama.camera.model;

public class RemoveBean  {
   public int removePosition;
   public int parentPosition;

    public RemoveBean(int removePosition, int parentPosition) {
        this.removePosition = removePosition;
        this.parentPosition = parentPosition;
    }
}
