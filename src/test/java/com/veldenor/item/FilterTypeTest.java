/*
 * Checks FilterType's table of filters per section, through both the section lookup and the full
 * list.
 */
package com.veldenor.item;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class FilterTypeTest {

    /** Each filter of the section as "type:name:parameter". */
    private static List<String> filters(int sec) {
        // Also asserts that every entry returned for a section carries that section number.
        List<String> filters = new ArrayList<>();
        for (FilterType filterType : FilterType.getFilterTypeListBySec(sec)) {
            assertEquals(sec, filterType.getFilterTypeSec());
            filters.add(filterType.getFilterType() + ":" + filterType.getFilterTypeName() + ":"
                    + filterType.getFilterTypeParameterName());
        }
        return filters;
    }

    @Test
    public void eachSectionGetsItsFiltersAndAnUnknownSectionNone() {
        // MOVIE and SHOW share one list; SPORT and TV each pair their own category type with the
        // common order type 3.
        List<String> movieAndShow = List.of("1:Language:lang_id", "2:Genre:genre_id", "3:Order Type:filter");
        assertEquals(movieAndShow, filters(FilterType.MOVIE));
        assertEquals(movieAndShow, filters(FilterType.SHOW));
        assertEquals(List.of("4:Category:cat_id", "3:Order Type:filter"), filters(FilterType.SPORT));
        assertEquals(List.of("5:Category:cat_id", "3:Order Type:filter"), filters(FilterType.TV));
        assertTrue(filters(0).isEmpty());
        // 10 is the per-section total 3 + 3 + 2 + 2.
        assertEquals(10, FilterType.listOfFilterType().size());
    }
}
