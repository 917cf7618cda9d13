/*
 * Describes which filters each content section offers: each entry pairs a section number with a
 * filter type code, a display label and the request parameter name that filter fills.
 * listOfFilterType builds the fixed table anew on every call, and getFilterTypeListBySec narrows
 * that table to one section while keeping table order.
 */
package com.veldenor.item;

import java.util.ArrayList;

public class FilterType {

    private String filterType, filterTypeName, filterTypeParameterName;
    /**
     * Section this entry belongs to; the built-in table uses only MOVIE, SHOW, TV or SPORT.
     */
    private int filterTypeSec;

    public static  final String TY_LANGUAGE = "1";
    public static  final String TY_GENRE = "2";
    public static  final String TY_ORDER_TYPE = "3";

    /**
     * The two category codes keep sport and TV categories apart even though both send the same
     * parameter name.
     */
    public static  final String TY_CATEGORY_SP = "4";
    public static  final String TY_CATEGORY_TV = "5";
    public static  final String LANGUAGE = "Language";
    public static  final String GENRE = "Genre";
    public static  final String ORDER_TYPE = "Order Type";
    public static  final String CATEGORY = "Category";


    public  static final String PR_LANGUAGE = "lang_id";
    public static  final String PR_GENRE = "genre_id";
    public static  final String PR_ORDER = "filter";
    /**
     * PR_CATEGORY_TV and PR_CATEGORY_SP hold the same value, so either category filter is sent as
     * cat_id.
     */
    public static  final String PR_CATEGORY_TV = "cat_id";
    public static  final String PR_CATEGORY_SP = "cat_id";

    /**
     * Section numbers stored in filterTypeSec and matched by getFilterTypeListBySec.
     */
    public static final int MOVIE = 1;
    public static final int SHOW = 2;
    public static final int TV = 3;
    public static final int SPORT = 4;

    /**
     * Leaves every string null and the section at 0.
     */
    public FilterType() {
    }

    public FilterType(int filterTypeSec,String filterType, String filterTypeName,String filterTypeParameterName) {
        this.filterTypeSec = filterTypeSec;
        this.filterType = filterType;
        this.filterTypeName = filterTypeName;
        this.filterTypeParameterName = filterTypeParameterName;
    }

    public String getFilterType() {
        return filterType;
    }

    public String getFilterTypeName() {
        return filterTypeName;
    }

    public int getFilterTypeSec() {
        return filterTypeSec;
    }

    public String getFilterTypeParameterName() {
        return filterTypeParameterName;
    }

    /**
     * Returns a new list on each call, so a caller may change it without affecting later results.
     * Movies and shows get language, genre and order filters, while sport and TV get category and
     * order.
     */
    public static ArrayList<FilterType> listOfFilterType(){
        ArrayList<FilterType> list = new ArrayList<>();
        list.add(new FilterType(MOVIE, TY_LANGUAGE, LANGUAGE, PR_LANGUAGE));
        list.add(new FilterType(MOVIE, TY_GENRE, GENRE, PR_GENRE));
        list.add(new FilterType(MOVIE, TY_ORDER_TYPE, ORDER_TYPE, PR_ORDER));
        list.add(new FilterType(SHOW, TY_LANGUAGE, LANGUAGE, PR_LANGUAGE));
        list.add(new FilterType(SHOW, TY_GENRE, GENRE, PR_GENRE));
        list.add(new FilterType(SHOW, TY_ORDER_TYPE, ORDER_TYPE, PR_ORDER));
        list.add(new FilterType(SPORT, TY_CATEGORY_SP,CATEGORY,PR_CATEGORY_SP));
        list.add(new FilterType(SPORT, TY_ORDER_TYPE, ORDER_TYPE, PR_ORDER));
        list.add(new FilterType(TV, TY_CATEGORY_TV,CATEGORY,PR_CATEGORY_TV));
        list.add(new FilterType(TV, TY_ORDER_TYPE, ORDER_TYPE, PR_ORDER));
        return list;
    }

    /**
     * Linear scan of a freshly built table. For example, sec = SPORT (4) returns the sport
     * category entry and then its order entry, and an unknown section returns an empty list rather
     * than null.
     */
    public static ArrayList<FilterType> getFilterTypeListBySec(int sec){
        ArrayList<FilterType> listBySec = new ArrayList<>();
        for (FilterType filterType : listOfFilterType()){
            if (filterType.getFilterTypeSec() == sec){
                listBySec.add(filterType);
            }
        }

        return listBySec;
    }
}
