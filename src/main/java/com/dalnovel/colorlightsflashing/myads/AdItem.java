package com.dalnovel.colorlightsflashing.myads;

import com.dalnovel.colorlightsshake.R;

import java.io.File;

/**
 * One cross-promoted app; name is the part of the package after "com.dalnovel.". Bundled items show a
 * drawable, others a downloaded imageFile.
 */
public class AdItem implements Comparable<AdItem> {
    String name;
    Double rank;
    int imageResId;
    int iconResId = R.drawable.myads_ic_new;
    File imageFile;
    boolean bundled = true;

    /**
     * Used for remote items: there is no page drawable, and the icon stays the default.
     */
    AdItem(String name, double rank, boolean bundled) {
        this.name = name;
        this.rank = rank;
        this.bundled = bundled;
    }

    /**
     * Bundled item. imageResId is the drawable id for its page image.
     */
    AdItem(String name, double rank, int imageResId, int iconResId) {
        this.name = name;
        this.rank = rank;
        this.imageResId = imageResId;
        this.iconResId = iconResId;
    }

    /**
     * Returns 1 when this rank is greater, 0 when equal, otherwise -1, so sorting puts the lowest
     * rank first and keeps equal ranks in list order.
     */
    public int compareRank(AdItem adItem) {
        return Double.compare(this.rank.doubleValue(), adItem.getRank().doubleValue());
    }

    public String getName() {
        return name;
    }

    public void setIconResId(int icon) {
        this.iconResId = icon;
    }

    public void setImageFile(File imageFile) {
        this.imageFile = imageFile;
    }

    public void setRank(Double rank) {
        this.rank = rank;
    }

    public Double getRank() {
        return rank;
    }

    public int getIconResId() {
        return iconResId;
    }

    @Override
    public int compareTo(AdItem adItem) {
        return compareRank(adItem);
    }

    public boolean isBundled() {
        return bundled;
    }
}
