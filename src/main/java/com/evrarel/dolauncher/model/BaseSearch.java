/*
 * Empty marker type that bounds SearchCard data lists and that SearchHistory extends.
 */
package com.evrarel.dolauncher.model;

public class BaseSearch {
}
