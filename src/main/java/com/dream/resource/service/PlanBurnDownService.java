/*
 * Declares two lookups: a two-dimensional object array for a plan and project, and text for an
 * object id and type.
 */
package com.dream.resource.service;

public interface PlanBurnDownService {

    public Object[][] getBurnDownChart(String planId, String projectId) throws Exception;

    public String getBurnDownSubTextByObjectId(String objectId, String objectType);
}
