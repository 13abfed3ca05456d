/*
 * The Activiti Modeler's settings (the rest of editor-app/ is unpacked at build time from activiti-webapp-explorer2):
 * its calls (/model/{modelId}/json, /editor/stencilset, /model/{modelId}/save) go to this program's root.
 */
'use strict';

var ACTIVITI = ACTIVITI || {};

ACTIVITI.CONFIG = {
	'contextRoot' : ''
};
