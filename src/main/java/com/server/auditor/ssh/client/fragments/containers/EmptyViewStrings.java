/*
 * Holds pairs of resource ids for the empty view's title, hint and image: one for the normal state
 * and one for the active state. A 0 id means no resource, which hides that view.
 */
package com.server.auditor.ssh.client.fragments.containers;

public class EmptyViewStrings {
    private int titleRes = 0;
    private int titleResActive = 0;
    private int hintRes = 0;
    private int hintResActive = 0;
    private int imageRes = 0;
    private int imageResActive = 0;

    public int getTitleRes(boolean isActiveState) {
        return isActiveState ? titleResActive : titleRes;
    }

    /**
     * The single-value setters also reset the active variant to 0. For example, after only
     * setTitleRes, getTitleRes(true) returns 0 and the title is hidden while the active state is
     * shown.
     */
    public void setTitleRes(int titleRes) {
        setTitleResPair(titleRes, 0);
    }

    public void setTitleResPair(int titleRes, int titleResActive) {
        this.titleRes = titleRes;
        this.titleResActive = titleResActive;
    }

    public int getHintRes(boolean isActiveState) {
        return isActiveState ? hintResActive : hintRes;
    }

    public void setHintRes(int hintRes) {
        setHintResPair(hintRes, 0);
    }

    public void setHintResPair(int hintRes, int hintResActive) {
        this.hintRes = hintRes;
        this.hintResActive = hintResActive;
    }

    public int getImageRes(boolean isActiveState) {
        return isActiveState ? imageResActive : imageRes;
    }

    public void setImageRes(int imageRes) {
        setImageResPair(imageRes, 0);
    }

    public void setImageResPair(int imageRes, int imageResActive) {
        this.imageRes = imageRes;
        this.imageResActive = imageResActive;
    }
}
