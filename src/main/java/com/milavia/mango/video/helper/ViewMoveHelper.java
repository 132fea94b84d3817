package com.milavia.mango.video.helper;

import java.io.Serializable;

/** Moves a player view between screens. */
public final class ViewMoveHelper {
    private ViewMoveHelper() {
    }

    /** Where a view was on screen (window coordinates and size), for the move into the next screen. */
    public static class ViewAttr implements Serializable {
        private int x;
        private int y;
        private int width;
        private int height;

        public int getX() {
            return x;
        }

        public void setX(int x) {
            this.x = x;
        }

        public int getY() {
            return y;
        }

        public void setY(int y) {
            this.y = y;
        }

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }
    }
}
