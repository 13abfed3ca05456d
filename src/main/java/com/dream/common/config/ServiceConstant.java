/*
 * Static getters of service beans by type, for code that Spring does not inject, such as entity
 * constructors and static helpers. Each getter hands its class to SpringUtils.getBean on every
 * call and keeps nothing in a field, so this class holds no state and needs no order of calls
 * beyond what SpringUtils itself needs. The returned bean is whatever the context holds at call
 * time.
 */
package com.dream.common.config;

import com.dream.entity.service.EntityService;
import com.dream.entity.service.LifecycleService;
import com.dream.field.service.FieldService;
import com.dream.platform.service.ImportService;
import com.dream.platform.util.SpringUtils;
import com.dream.rsk.service.RskService;
import com.dream.system.service.CompanyService;
import com.dream.system.service.MenuService;
import com.dream.system.service.MessageService;
import com.dream.system.service.PageService;
import com.dream.system.service.PositionService;
import com.dream.system.service.RoleService;
import com.dream.system.service.SessionService;
import com.dream.system.service.StatusService;
import com.dream.system.service.UnitService;
import com.dream.system.service.UserService;
import com.dream.task.service.TaskService;
import com.dream.workflow.service.InstanceService;
import com.dream.workflow.service.WorkflowGroupService;
import com.dream.workflow.service.WorkflowService;

import org.springframework.messaging.simp.SimpMessagingTemplate;

/**
 * <pre>
 * Description: the service beans, for code that is not a bean itself
 * </pre>
 */
public class ServiceConstant {

	public static EntityService getEntityService() {
		return SpringUtils.getBean(EntityService.class);
	}

	public static FieldService getFieldService() {
		return SpringUtils.getBean(FieldService.class);
	}

	public static ImportService getImportService() {
		return SpringUtils.getBean(ImportService.class);
	}

	public static InstanceService getInstanceService() {
		return SpringUtils.getBean(InstanceService.class);
	}

	public static LifecycleService getLifecycleService() {
		return SpringUtils.getBean(LifecycleService.class);
	}

	public static MenuService getMenuService() {
		return SpringUtils.getBean(MenuService.class);
	}

	public static MessageService getMessageService() {
		return SpringUtils.getBean(MessageService.class);
	}

	public static PageService getPageService() {
		return SpringUtils.getBean(PageService.class);
	}

	public static PositionService getPositionService() {
		return SpringUtils.getBean(PositionService.class);
	}

	public static RoleService getRoleService() {
		return SpringUtils.getBean(RoleService.class);
	}

	public static StatusService getStatusService() {
		return SpringUtils.getBean(StatusService.class);
	}

	/**
	 * This is the program's own task service from com.dream.task.service, not the Activiti
	 * engine's TaskService that ActivitiConfig also registers as a bean; the import decides which
	 * one is looked up.
	 */
	public static TaskService getTaskService() {
		return SpringUtils.getBean(TaskService.class);
	}

	public static UserService getUserService() {
		return SpringUtils.getBean(UserService.class);
	}

	public static WorkflowGroupService getWorkflowGroupService() {
		return SpringUtils.getBean(WorkflowGroupService.class);
	}

	public static WorkflowService getWorkflowService() {
		return SpringUtils.getBean(WorkflowService.class);
	}

	public static UnitService getUnitService() {
		return SpringUtils.getBean(UnitService.class);
	}

	public static SessionService getSessionService() {
		return SpringUtils.getBean(SessionService.class);
	}

	public static CompanyService getCompanyService() {
		return SpringUtils.getBean(CompanyService.class);
	}

	public static RskService getRskService() {
		return SpringUtils.getBean(RskService.class);
	}

	/**
	 * ServerConfig sits in this same package, so it needs no import.
	 */
	public static ServerConfig getServerConfig() {
		return SpringUtils.getBean(ServerConfig.class);
	}

	/** pushes messages to the users signed in over the message socket */
	public static SimpMessagingTemplate getTemplate() {
		// The template comes from WebSocketConfig's @EnableWebSocketMessageBroker;
		// convertAndSendToUser(userId, "/message", msg) on it reaches that user's sessions
		// subscribed to /user/message.
		return SpringUtils.getBean(SimpMessagingTemplate.class);
	}
}
