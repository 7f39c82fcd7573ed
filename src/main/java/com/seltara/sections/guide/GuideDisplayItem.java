/*
 * One row of the flat itinerary list: either a period header or a wrapped GuideItem, tagged with
 * its period index.
 */
package com.seltara.sections.guide;

public class GuideDisplayItem {
    public boolean isSectionSeparator = false;
    public int sectionSeparatorIdx = -1;
    public GuideItem guideItem;
    public Boolean isEditing = false;

    @Override
    public String toString() {
        return this.isSectionSeparator?"true":"false";
    }
}
