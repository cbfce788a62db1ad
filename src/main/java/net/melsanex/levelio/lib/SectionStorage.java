/*
 * Stores sections in an array indexed by section y minus minSection, growing it in either
 * direction as sections are added. get returns null outside the stored range or for unset slots.
 */
package net.melsanex.levelio.lib;

import java.util.Arrays;

import net.melsanex.levelio.data.Section;

public class SectionStorage
{
    private Section[] sections = new Section[1];
    private int minSection = 0;
    private int maxSection = 0;

    public void add(Section section)
    {
        int y = section.getY();

        ensureCapacity(y);

        sections[y - minSection] = section;
    }

    private void ensureCapacity(int y)
    {
        if (y < minSection) {
            // Growing downward: e.g. with min 0, max 0 and one slot, adding y -2 gives 3 slots and
            // moves the old slot 0 to index 2.
            int newCap = maxSection - y + 1;
            int oldCap = sections.length;

            sections = Arrays.copyOf(sections, newCap);
            System.arraycopy(sections, 0, sections, minSection - y, oldCap);
            // clear the slots left over from before the shift
            Arrays.fill(sections, 0, minSection - y, null);

            minSection = y;
        } else if (y > maxSection) {
            int newCap = y - minSection + 1;

            sections = Arrays.copyOf(sections, newCap);
            maxSection = y;
        }
    }

    public Section get(int sectionIndex)
    {
        int i = sectionIndex - minSection;
        if (i >= 0 && i < sections.length) {
            return sections[i];
        }
        return null;
    }
}
