package com.allario.datausesmonitor.model;

/**
 * Element type of Constant.appDetailses; nothing fills that list.
 */
public class AppDetails {
}
