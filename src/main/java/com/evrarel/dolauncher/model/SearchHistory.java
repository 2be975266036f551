/*
 * One search-history entry, a BaseSearch subtype so it can fill a SearchCard list. It holds the
 * search text, a navigation time and an integer search type.
 */
package com.evrarel.dolauncher.model;

public class SearchHistory extends BaseSearch {

    private String content;
    private long navTime;
    private int searchType;

    /**
     * Leaves content null and both numbers 0 until the setters run.
     */
    public SearchHistory() {
    }

    public SearchHistory(String content, long navTime, int searchType) {
        this.content = content;
        this.navTime = navTime;
        this.searchType = searchType;
    }

    public String getContent() {
        return content;
    }

    public long getNavTime() {
        return navTime;
    }

    public int getSearchType() {
        return searchType;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setNavTime(long navTime) {
        this.navTime = navTime;
    }

    public void setSearchType(int searchType) {
        this.searchType = searchType;
    }

}
