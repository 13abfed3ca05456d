package com.dream.activiti.controller;

/**
 * <pre>
 * Description: the Activiti model editor's controller; only named here for a logger
 * </pre>
 */
public class ModelController {
}
