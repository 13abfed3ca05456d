/*
 * Builds, stores and delivers message reminders and notification emails. Both sendMessage
 * overloads turn a recipient list into one MessageDO per distinct non-empty user id and mark
 * copies for currently online users as sent. They save the list through the DAO, then hand the
 * push and the email to a one-thread executor that is shut down after its single task.
 * getSendTypeMap decides, per object type, whether the push and the email run. Messages left
 * unsent for offline users are pushed later by sendMessageByLoginUserId. An email body is either
 * the message content or the getEmailContent form table, followed by the getLoginUrl footer.
 */
package com.dream.common.utils;

import com.dream.common.config.Constant;
import com.dream.common.config.DaoConstant;
import com.dream.common.config.ServiceConstant;
import com.dream.common.dao.HqlDao;
import com.dream.common.utils.json.JSONArray;
import com.dream.common.utils.json.JSONObject;
import com.dream.entity.domain.BaseEntity;
import com.dream.entity.domain.EntityDO;
import com.dream.message.domain.MessageDO;
import com.dream.system.domain.AdvancesetDO;
import com.dream.system.domain.CompanyDO;
import com.dream.system.domain.PageDO;
import com.dream.task.domain.TskDO;
import com.dream.workflow.domain.BaseWorkflow;
import com.dream.workflow.domain.NodeDO;
import com.dream.workflow.domain.WorkflowDO;
import com.dream.workflow.util.WebContantUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.commons.collections.MapUtils;

/**
 * 消息提醒工具类 <br/>
 *
 */
public class MessageUtils {


	/**
	 * 保存消息提醒数据 <br/>
	 * 
	 * @param objectType
	 *            参数
	 * @param objectId
	 *            参数
	 * @param type
	 *            参数
	 * @param name
	 *            参数
	 * @param userId
	 *            参数
	 * @param title
	 *            参数
	 */
	public static void saveMessageRemind(String objectType, String objectId, String type, String name, String userId,
			String title) {
	}


	/**
	 * 读消息提醒 <br/>
	 * 
	 * @param objectId
	 *            参数
	 * @param type
	 *            参数
	 */
	public static void readMessageRemind(String objectId, String type,String userId) {
	}

	/**
	 * 保存消息提醒数据 <br/>
	 * 
	 * @param data
	 *            参数
	 * @param workflowType
	 *            参数
	 * @param transitionId
	 *            参数
	 * @param nodeId
	 *            参数
	 */
	public static void saveMessageRemind2(BaseWorkflow data, String workflowType, String transitionId,
			String nodeId) {

	}

	/**
	 * 发送消息提醒 <br/>
	 * 
	 * @param msg 参数
	 */
	public static void sendMessage(final MessageDO msg) {
		// Without "tos" nothing is saved or sent, even if cc is set.
		if (StringUtils.isEmpty(msg.getTos())) {
			return;
		}
		// The sender is the logged-in user, and the creation time is stamped before cloning, so
		// every copy shares both.
		String loginUserId = ShiroUtils.getUserId();
		msg.setForm(loginUserId);
		msg.setCreatedTime(new Date());
		List<String> toUserIdList = StringUtils.getListFromString(msg.getTos(), ",");
		// Cc recipients are appended to the to list; ids repeated between the two are dropped in
		// the loop below.
		toUserIdList.addAll(StringUtils.getListFromString(msg.getCc(), ","));
		List<String> existsUserIdList = new ArrayList<String>();
		List<String> onlineUserIdList = ServiceConstant.getSessionService().onlineUserIdList();
		final List<MessageDO> messageList = new ArrayList<MessageDO>();
		final List<MessageDO> needSentMessageLsit = new ArrayList<MessageDO>();
		MessageDO tempMsg = null;
		// Each distinct non-empty id gets its own clone with a new id; e.g. tos "a,b" with cc "b"
		// gives two messages, for a and b.
		for (String userId : toUserIdList) {
			if (StringUtils.isNotEmpty(userId) && !existsUserIdList.contains(userId)) {
				tempMsg = msg.clone();
				tempMsg.setId(ConstantUtils.getID());
				existsUserIdList.add(userId);
				tempMsg.setUserId(userId);
				// Only online users get isSend=Y and a live push; other copies keep the isSend
				// value of the source message.
				if (onlineUserIdList.contains(userId)) {
					tempMsg.setIsSend(Constant.VALID_Y);
					needSentMessageLsit.add(tempMsg);
				}
				messageList.add(tempMsg);
			}
		}
		// A failed save is only logged; the push and the email below still go ahead.
		try {
			HqlDao hqlDao = DaoConstant.getDao();
			hqlDao.saveObjectList(messageList);
		} catch (Exception e) {
			LoggerUtils.error(MessageUtils.class, e);
		}
		// A new single-thread executor per call runs delivery off the caller's thread; the
		// shutdown() below lets the queued task finish and then ends the thread.
		ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS,
				new LinkedBlockingDeque<Runnable>());
		executor.execute(new Runnable() {
			@Override
			public void run() {
				// The send-type setting is read inside the task, so the caller does not wait for
				// that lookup.
				Map<String, Boolean> sendTypeMap = getSendTypeMap(msg.getObjectType());
				boolean sendSys = sendTypeMap.get("sendSys");
				boolean sendEmail = sendTypeMap.get("sendEmail");
				if (StringUtils.isNotEmpty(needSentMessageLsit) && sendSys) {
					for (MessageDO msg : needSentMessageLsit) {
						ServiceConstant.getTemplate().convertAndSendToUser(msg.getUserId(), "/message", msg);
					}
				}
				// Only one email goes out, built from the first message in the list: its subject
				// becomes the localized text for key "message.<type>" and the login footer is
				// appended to its content.
				if (StringUtils.isNotEmpty(messageList) && sendEmail) {
					MessageDO signMessage = messageList.get(0);
					signMessage.setSubject(I18nUtils.getMessage("message." + signMessage.getType()));
					signMessage.setContent(signMessage.getContent() + getLoginUrl());
					ServiceConstant.getMessageService().sendMail(signMessage);
				}
			}
		});
		// 任务执行完后释放线程
		executor.shutdown();
	}

	/**
	 * 发送消息 <br/>
	 * 
	 * @param userId 参数
	 */
	public static void sendMessageByLoginUserId(final String userId) {
		// A null or empty user id returns at once, and no executor is created.
		if (StringUtils.isEmpty(userId)) {
			return;
		}

		ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS,
				new LinkedBlockingDeque<Runnable>());
		executor.execute(new Runnable() {
			@Override
			public void run() {
				List<MessageDO> messageList = null;
				try {
					HqlDao hqlDao = DaoConstant.getDao();
					// Loads every message for this user that is still flagged isSend = N.
					messageList = hqlDao.getAllByHql(
							"from MessageDO where userId = ? and isSend = ?", new Object[] { userId, Constant.VALID_N });
					if (StringUtils.isNotEmpty(messageList)) {
						// Pushes in bursts of five, with a six-second pause before each later
						// burst; e.g. twelve messages go out as 5, pause, 5, pause, 2.
						int index = 0;
						for (MessageDO msg : messageList) {
							if (index == 5) {
								Thread.sleep(6000);
								index = 0;
							}
							ServiceConstant.getTemplate().convertAndSendToUser(userId, "/message", msg);
							index++;
						}
						// One update then flags every message of this user as sent, not only the
						// ones loaded above.
						hqlDao.executeByHql("update MessageDO set isSend = ? where userId = ?", Constant.VALID_Y,
								userId);
					}

				} catch (Exception e) {
					// Any failure, including an interrupt during the sleep, is only logged; if it
					// happens before the update, the flags stay N.
					LoggerUtils.error(MessageUtils.class, e);
				}
			}
		});
		// 任务执行完后释放线程
		executor.shutdown();
	}

	/**
	 * 发送消息提醒 <br/>
	 * 
	 * @param params 参数
	 */
	public static void sendMessage(final Map params) {
		// Object type, object id and message type come from params; the sender is always the admin
		// id, not the logged-in user.
		String objectType = ParameterUtil.getParameterValue(WebContantUtil.OBJECT_TYPE, params);
		String curUserId = Constant.ADMIN_ID;
		String objectId = ParameterUtil.getParameterValue(WebContantUtil.OBJECT_ID, params);
		String subject = "", pageId = "";
		List<String> toUserIdList = new ArrayList<String>();
		String messageType = ParameterUtil.getParameterValue(WebContantUtil.MESSAGE_TYPE, params);
		// For workflow objects, the page comes from the target node. The record is taken from
		// params or loaded by object id. The subject prefix is the workflow's short name, or its
		// name when the short name is empty.
		if (StringUtils.isWorkflow(objectType)) {
			String toNodeId = ParameterUtil.getParameterValue(WebContantUtil.TO_NODE_ID, params);
			if (StringUtils.isNotEmpty(toNodeId)) {
				NodeDO node = DaoConstant.getDao().getObject(NodeDO.class, toNodeId);
				if (node != null) {
					pageId = node.getWorkflowPageId();
				}
			}
			String transitionId = ParameterUtil.getParameterValue(WebContantUtil.TRANSITION_ID, params);
			BaseWorkflow baseData = (BaseWorkflow) params.get(WebContantUtil.BASE_OBJECT);
			if (baseData == null && StringUtils.isNotEmpty(objectId)) {
				baseData = (BaseWorkflow) DaoConstant.getDao().getObject(StringUtils.getEntityClass(objectType),
						objectId);
			}
			WorkflowDO workflow = ConstantUtils.getWorkflowByIdFromCache(objectType);
			if (workflow != null) {
				if (StringUtils.isNotEmpty(workflow.getSimpleName())) {
					subject = "[" + workflow.getSimpleName() + "] ";
				} else {
					subject = "[" + workflow.getName() + "] ";
				}
			}
			subject = subject + baseData.getName();
			objectId = baseData.getId();
			// An explicit "toUserIds" list in params wins over the role-based lookup on the target
			// node.
			String toUserIds = MapUtils.getString(params, "toUserIds");
			if (StringUtils.isNotEmpty(toUserIds)) {
				toUserIdList = StringUtils.getListFromString(toUserIds, ",");
			} else {
				toUserIdList = getMessageUserIds(objectId, objectType, transitionId, toNodeId, curUserId);
			}
		} else {
			// For other objects, the subject prefix comes from the cached entity definition. TSK
			// records are read as TskDO and use the view page defined for that type; other types
			// leave pageId empty.
			EntityDO entity = ConstantUtils.getEntityByIdFromCache(objectType);
			if (entity != null) {
				if (StringUtils.isNotEmpty(entity.getSimpleName())) {
					subject = "[" + entity.getSimpleName() + "] ";
				} else {
					subject = "[" + entity.getName() + "] ";
				}
			}
			if ("TSK".equals(objectType)) {
				TskDO tsk = (TskDO) params.get(WebContantUtil.BASE_OBJECT);
				subject = subject + tsk.getName();
				objectId = tsk.getId();
				PageDO page = DaoConstant.getDao().getObjectByHql("from PageDO where objectType = ? and subType = ?",
						objectType, PageDO.SUB_TYPE_VIEW);
				if (page != null) {
					pageId = page.getId();
				}
			} else {
				BaseEntity baseData = (BaseEntity) params.get(WebContantUtil.BASE_OBJECT);
				subject = subject + baseData.getName();
				objectId = baseData.getId();
			}
			// Outside workflows, recipients come only from "toUserIds"; without that list no
			// message is created.
			String toUserIds = MapUtils.getString(params, "toUserIds");
			if (StringUtils.isNotEmpty(toUserIds)) {
				toUserIdList = StringUtils.getListFromString(toUserIds, ",");
			} else {
				toUserIdList = new ArrayList<String>();
			}
		}

		// These values are written back into params so that getEmailContent, which runs later on
		// the executor thread, sees the resolved id, subject and page.
		params.put("objectId", objectId);
		params.put("subject", subject);
		params.put("pageId", pageId);

		if (StringUtils.isNotEmpty(toUserIdList)) {
			// All recipients are joined into one comma-separated string, which is stored as the
			// tos of every message.
			String toUserIds = StringUtils.getStringFromList(toUserIdList, ",");
			List<String> existsUserIdList = new ArrayList<String>();
			List<String> onlineUserIdList = ServiceConstant.getSessionService().onlineUserIdList();
			final List<MessageDO> messageList = new ArrayList<MessageDO>();
			final List<MessageDO> needSentMessageLsit = new ArrayList<MessageDO>();
			MessageDO tempMsg = null;

			Date curDate = new Date();
			for (final String userId : toUserIdList) {
				if (StringUtils.isNotEmpty(userId) && !existsUserIdList.contains(userId)) {
					tempMsg = new MessageDO();
					tempMsg.setId(ConstantUtils.getID());
					existsUserIdList.add(userId);
					tempMsg.setUserId(userId);
					tempMsg.setCreatedTime(curDate);
					// The send-type map is looked up again for each recipient.
					Map<String, Boolean> sendTypeMap = getSendTypeMap(objectType);
					boolean sendSys = sendTypeMap.get("sendSys");
					// Online users are marked sent and queued for push. Offline users are marked N
					// only when system push is enabled, so that sendMessageByLoginUserId picks
					// them up at their next login.
					if (onlineUserIdList.contains(userId)) {
						tempMsg.setIsSend(Constant.VALID_Y);
						needSentMessageLsit.add(tempMsg);
					} else if (sendSys) {
						tempMsg.setIsSend(Constant.VALID_N);
					}
					// Any message type other than "OTR" is stored as "TNR".
					if ("OTR".equals(messageType)) {
						tempMsg.setType("OTR");
					} else {
						tempMsg.setType("TNR");
					}
					tempMsg.setForm(curUserId);
					tempMsg.setTos(toUserIds);
					tempMsg.setSubject(subject);
					tempMsg.setObjectId(objectId);
					tempMsg.setObjectType(objectType);
					messageList.add(tempMsg);
				}
			}

			// As in the other overload, a failed save is only logged, and delivery still runs.
			try {
				HqlDao hqlDao = DaoConstant.getDao();
				hqlDao.saveObjectList(messageList);
			} catch (Exception e) {
				LoggerUtils.error(MessageUtils.class, e);
			}

			ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS,
					new LinkedBlockingDeque<Runnable>());
			executor.execute(new Runnable() {
				@Override
				public void run() {
					try {
						Map<String, Boolean> sendTypeMap = getSendTypeMap(objectType);
						boolean sendSys = sendTypeMap.get("sendSys");
						boolean sendEmail = sendTypeMap.get("sendEmail");
						if (StringUtils.isNotEmpty(needSentMessageLsit) && sendSys) {
							for (MessageDO msg : needSentMessageLsit) {
								ServiceConstant.getTemplate().convertAndSendToUser(msg.getUserId(), "/message", msg);
							}
						}

						// One email is built from the first message; its content is the rendered
						// form table from getEmailContent followed by the login footer.
						if (StringUtils.isNotEmpty(messageList) && sendEmail) {
							MessageDO signMessage = messageList.get(0);
							signMessage.setSubject(I18nUtils.getMessage("message." + signMessage.getType()));
							signMessage.setContent(getEmailContent(params) + getLoginUrl());
							ServiceConstant.getMessageService().sendMail(signMessage);
						}

					} catch (Exception e) {
						LoggerUtils.error(MessageUtils.class, e);
					}
				}
			});
			// 任务执行完后释放线程
			executor.shutdown();
		}
	}


	/**
	 * 获取消息用户 <br/>
	 * 
	 * @param objectId 参数
	 * @param workflowType 参数
	 * @param transitionId 参数
	 * @param nodeId 参数
	 * @param creatorId 参数
	 * @return List<String>
	 */
	private static List<String> getMessageUserIds(String objectId, String workflowType, String transitionId,
			String nodeId, String creatorId) {
		// Returns null when the node is not found. When the node has no email role, the list is
		// empty. Otherwise it holds the user ids that hold one of the node's email roles on this
		// object in the workflow's related-entity table, with global roles excluded.
		List<String> userList = new ArrayList<String>();
		NodeDO node = DaoConstant.getDao().getObject(NodeDO.class, nodeId);
		if (node == null) {
			return null;
		}
		if (StringUtils.isNotEmpty(node.getEmailRole())) {
			String relateObjectName = StringUtils.getWorkflowRelateEntity(workflowType);
			StringBuffer sb = new StringBuffer();
			sb.append("select o.userId from " + relateObjectName + " o where o.objectId = ? and o.isGlobalRole='N'");
			// The node's role ids are placed into the query text through StringUtils.formatIds;
			// only the object id is bound as a parameter.
			sb.append(" and o.roleId in (" + StringUtils.formatIds(node.getEmailRole()) + ")");
			userList.addAll(DaoConstant.getDao().getAllByHql(sb.toString(), new Object[] { objectId }));
		}
		return userList;
	}

	/**
	 * 获取登录Url <br/>
	 * 
	 * @return String
	 */
	public static String getLoginUrl() {
		// Builds an HTML footer between two dashed rules with a link to the configured server URL.
		// The link text is the company short name, or the localized "company.simple.name" when no
		// company record comes back.
		String url = ServiceConstant.getServerConfig().getUrl();
		CompanyDO company = ServiceConstant.getCompanyService().get("");
		String companyName = "";
		if (company != null) {
			companyName = company.getSimpleName();
		} else {
			companyName = I18nUtils.getMessage("company.simple.name");
		}
		String webUrl = "<div style='padding-top:50px'>";
		webUrl += "	<hr style='border-top:1px dashed #46b6fe;'>";
		webUrl += "	<div style='padding:10px;'>请登录  <a href='" + url + "'> " + companyName + " "
				+ ServiceConstant.getServerConfig().getUrl() + "</a> 处理！</div>";
		webUrl += "	<hr style='border-top:1px dashed #46b6fe;'>";
		webUrl += "</div>";
		return webUrl;
	}

	/**
	 * 获取邮件内容 <br/>
	 * 
	 * @param params 参数
	 * @return String
	 */
	public static String getEmailContent(Map params) {
		// Renders the page's form fields, fetched with isSendEmail=Y, as an 800px grid of
		// half-width and full-width cells. It returns an empty string when there is no pageId, no
		// field, or any exception.
		try {
			String objectType = ParameterUtil.getParameterValue(WebContantUtil.OBJECT_TYPE, params);
			String pageId = ParameterUtil.getParameterValue("pageId", params);
			String objectId = ParameterUtil.getParameterValue("objectId", params);
			String html = "";
			if (StringUtils.isNotEmpty(pageId)) {
				Map<String, Object> dataMap = new HashMap<String, Object>();
				dataMap.put("isSendEmail", "Y");
				JSONArray arr = FormUtils.getFormDataListByPageId(pageId, objectId, objectType, dataMap);
				if (arr != null && arr.length() > 0) {
					JSONObject json = null;
					html = "<div>";
					html += "	<div style='font-size:12px;border:1px solid #e5e6e7;width:800px;margin-left:20px'>";
					String l = "";
					String trType = "even";
					Object v = "";
					int curRow = 0;
					int totalPec = 0;
					int curPec = 1;
					for (int i = 0; i < arr.length(); i++) {
						json = arr.getJSONObject(i);
						// GROUP and SIGN fields are left out of the email.
						if (StringUtils.isEqualsOne(json.get("ht"), "GROUP", "SIGN")) {
							continue;
						}
						l = json.getString("l");
						// A field with layout "F" takes the full row (two units); any other field
						// takes half (one unit).
						if ("F".equals(l)) {
							curPec = 2;
						} else {
							curPec = 1;
						}
						// A field that would push the row past two units starts a new row. Trace:
						// half, half, full puts the two halves in row 0 (1+1), and the full field
						// gives 2+2>2, so it opens row 1, which is odd and shaded.
						if (totalPec + curPec > 2) {
							trType = "even";
							totalPec = 0;
							curRow += 1;
						}
						// trType is reset to even only on a row break, so a field added to an odd
						// row keeps that row's shading.
						if (curRow % 2 == 1) {
							trType = "odd";
						}
						totalPec += curPec;
						html += "	<div style='display:flex;width:" + ("F".equals(l) ? "798" : "399")
								+ "px;background-color:" + ("odd".equals(trType) ? "#f9f9f9" : "")
								+ ";float:left;'>";
						html += "		<div style='font-weight:500;width:100px;padding:10px 5px;padding-right:0px;text-align:right;'>"
								+ escapeHtml(json.get("n")) + "</div>";
						v = json.get("v");
						if (StringUtils.isEmpty(v)) {
							v = "";
						} else if (StringUtils.isEqualsOne(json.get("ht"), "USER")) {
							v = ConstantUtils.getUserNamesByIds(String.valueOf(v));
						}
						html += "		<div style='padding:10px 5px;padding-left:0px'>" + escapeHtml(v) + "</div>";
						html += "	</div>";
					}
					html += "		<div style='clear:both'></div>";
					html += "	</div>";
					html += "</div>";
				}
			}
			return html;
		} catch (Exception e) {
			LoggerUtils.error(MessageUtils.class, e);
			return "";
		}
	}

	/**
	 * 转义HTML字符 <br/>
	 * 
	 * @param value 参数
	 * @return String
	 */
	private static String escapeHtml(Object value) {
		// String.valueOf turns null into "null". Five HTML-special characters become entities;
		// e.g. a<b&'c' becomes a&lt;b&amp;&#39;c&#39;.
		String text = String.valueOf(value);
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&#39;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * 获取邮件发送类型 <br/>
	 * 
	 * @param objectType 参数
	 * @return Map<String,Boolean>
	 */
	public static Map<String, Boolean> getSendTypeMap(String objectType) {
		// The "sendType" setting holds a JSON object keyed by object type. A value containing
		// "SYS" enables push and one containing "EMAIL" enables mail; e.g. {"TSK":"SYS"} gives
		// push only for TSK. Both channels are on when the key is absent, when the setting is
		// empty, or when any exception occurs, such as a missing setting record.
		Map<String, Boolean> sendTypeMap = new HashMap<String, Boolean>();
		try {
			AdvancesetDO advance = ConstantUtils.getAdvancesetByName("sendType");
			boolean sendSys = false;
			boolean sendEmail = false;
			if (StringUtils.isNotEmpty(advance.getVal())) {
				JSONObject json = new JSONObject(advance.getVal());
				if (json.has(objectType)) {
					Object val = json.get(objectType);
					if (val != null) {
						if (val.toString().indexOf("SYS") >= 0) {
							sendSys = true;
						}
						if (val.toString().indexOf("EMAIL") >= 0) {
							sendEmail = true;
						}
					}
				} else {
					sendSys = true;
					sendEmail = true;
				}
			} else {
				sendSys = true;
				sendEmail = true;
			}
			sendTypeMap.put("sendSys", sendSys);
			sendTypeMap.put("sendEmail", sendEmail);
		} catch (Exception e) {
			LoggerUtils.error(MessageUtils.class, e);
			sendTypeMap.put("sendSys", true);
			sendTypeMap.put("sendEmail", true);
		}
		return sendTypeMap;
	}
}
