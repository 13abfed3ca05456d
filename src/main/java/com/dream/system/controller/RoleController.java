package com.dream.system.controller;

/**
 * <pre>
 * Description: the role pages; only named as the logger of the role code in TypeController
 * </pre>
 */
public class RoleController {
}
