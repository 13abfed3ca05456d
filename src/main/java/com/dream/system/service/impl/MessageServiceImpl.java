/*
 * Sends notification mail and manages a user's stored messages through HQL on MessageDO. sendMail
 * checks the request and the mail server settings from AdvancesetService, turns user ids into
 * addresses, renders a Thymeleaf template and sends it; every failure is returned as a message
 * string rather than thrown. The list, delete and mark-read queries share one type rule: "NR"
 * selects the four types SYS, TNR, OTR and TM, and any other value selects CNT.
 */
package com.dream.system.service.impl;

import com.dream.common.config.Constant;
import com.dream.common.dao.HqlDao;
import com.dream.common.utils.ConstantUtils;
import com.dream.common.utils.LoggerUtils;
import com.dream.common.utils.StringUtils;
import com.dream.message.domain.MailDO;
import com.dream.message.domain.MessageDO;
import com.dream.system.domain.UserDO;
import com.dream.system.service.AdvancesetService;
import com.dream.system.service.MessageService;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.mail.internet.MimeMessage;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mail.javamail.JavaMailSenderImpl;
import org.springframework.mail.javamail.MimeMessageHelper;
import org.springframework.stereotype.Service;
import org.thymeleaf.TemplateEngine;
import org.thymeleaf.context.Context;

@Service
public class MessageServiceImpl implements MessageService {
	@Autowired
	private HqlDao hqlDao;
	@Autowired
	private AdvancesetService advService;
	@Autowired  
	TemplateEngine templateEngine;
	
	@Override
	public String sendMail(MessageDO email) {
		String message = "";
		MailDO mail = advService.getMail(MailDO.MAIL_TYPE_EMAIL);
		if(StringUtils.isEmpty(email.getTos())) {
			message = "收件人不能为空！";
		} else if(StringUtils.isEmpty(email.getSubject())) {
			message = "邮件主题不能为空！";
		} else if(StringUtils.isEmpty(email.getContent())) {
			message = "邮件内容不能为空！";
		} else if(mail == null) {
			message = "邮箱服务器未配置！";
		}
		
		if (StringUtils.isNotEmpty(message)) {
			return message;
		} else {
			
			try {
				JavaMailSenderImpl javaMailSender = new JavaMailSenderImpl();
				MimeMessage mimeMessage = javaMailSender.createMimeMessage();
				// The true flag makes the message multipart, and UTF-8 is used for the subject and
				// HTML body.
				MimeMessageHelper mailMessage = new MimeMessageHelper(mimeMessage, true, StandardCharsets.UTF_8.toString());
				//设置邮箱服务器信息
				javaMailSender.setHost(mail.getHost());
				javaMailSender.setPort(mail.getPort());
				javaMailSender.setUsername(mail.getSender());
				javaMailSender.setPassword(mail.getPassword());
				
				List<String> toUserList = new ArrayList<String>();
				// tos holds comma-separated user ids, not addresses. For "u1,u2", where u2 has no
				// email, only u1's address is kept.
				List<String> userIdList = StringUtils.getListFromString(email.getTos(), ",");
				UserDO user = null;
				for (String userId : userIdList) {
					user = ConstantUtils.getUserById(userId);
					if (user != null && StringUtils.isNotEmpty(user.getEmail())) {
						toUserList.add(user.getEmail());
					}
				}
				
				// Unknown ids or users without email can leave the list empty even though tos
				// passed validation.
				if (StringUtils.isEmpty(toUserList)) {
					message = "收件人邮箱未配置！";
				}
				if (StringUtils.isNotEmpty(message)) { // 没有可用的收件人邮箱时直接返回，不发送邮件
					return message;
				}
				
				Context context = new Context();
				context.setVariable("name", "您好：");
				context.setVariable("content", StringUtils.replaceNtoBr(email.getContent()));
				context.setVariable("footer", StringUtils.replaceNtoBr(mail.getFooter()));
				// The template gets a fixed greeting plus the content and footer, each passed
				// through replaceNtoBr.
				String templateContent = templateEngine.process("system/mail/basicTemplate", context);
				String[] toUser = StringUtils.getArrayFromList(toUserList); // 收件人
				// Cc ids are resolved the same way, and blank addresses are dropped. Cc is set
				// only when at least one address remains.
				String[] ccUser = ConstantUtils.getUserListByIds(email.getCc()).stream().map(UserDO::getEmail).filter(e -> StringUtils.isNotEmpty(e)).toArray(String[]::new); // 抄送人
				mailMessage.setFrom(mail.getSender());
		        mailMessage.setTo(toUser);
		        if (StringUtils.isNotEmpty(ccUser)) {
		        	mailMessage.setCc(ccUser); // 抄送人
		        }
		        mailMessage.setSubject(email.getSubject());
		        mailMessage.setText(templateContent, true);
		        javaMailSender.send(mimeMessage);
			} catch (Exception e) {
				message = "邮箱服务器或端口配置错误！";
				LoggerUtils.error(MessageServiceImpl.class, e);
			}
		}

		return message;
	}

	@Override
	public List<MessageDO> getMessageList(String type, String status, String userId) {
		List<Object> paramList = new ArrayList<Object>();
		StringBuffer sb = new StringBuffer();
		sb.append("from MessageDO where userId = ?");
		paramList.add(userId);
		if ("INR".equals(status)) {
			sb.append(" and isRead = ?");
			paramList.add(Constant.VALID_N);
		}
		
		if ("NR".equals(type)) {
			sb.append(" and type in(?, ?, ?, ?)");
			paramList.add("SYS");
			paramList.add("TNR");
			paramList.add("OTR");
			paramList.add("TM");
		} else {
			sb.append(" and type = ?");
			paramList.add("CNT");
		}
		
		sb.append(" order by createdTime desc");
		List<MessageDO> messageList = hqlDao.getAllByHql(sb.toString(), paramList.toArray());
		// Sender names are filled in only when type equals "CT", from the ids held in getForm.
		if ("CT".equals(type) && StringUtils.isNotEmpty(messageList)) { // 联系人消息，补充发送人名称
			for (MessageDO message : messageList) {
				if (StringUtils.isNotEmpty(message.getForm())) {
					message.setUsername(ConstantUtils.getUserNamesByIds(message.getForm()));
				}
			}
		}
		
		return messageList;
	}

	@Override
	public void openMessage(String id) {
		// Opening a message marks it both sent and read.
		hqlDao.executeByHql("update MessageDO set isSend = 'Y', isRead = 'Y' where id = ?", id);
	}

	@Override
	public void delMessage(String id, String type, String userId) {
		StringBuffer sb = new StringBuffer();
		List<Object> paramList = new ArrayList<Object>();
		if (StringUtils.isNotEmpty(id)) {
			sb.append("delete from MessageDO where id = ?");
			paramList.add(id);
		} else if (StringUtils.isNotEmpty(type)) {
			sb.append("delete from MessageDO where userId = ? and isRead = 'Y' ");
			paramList.add(userId);
			if("NR".equals(type)) {
				sb.append(" and type in(?, ?, ?, ?)");
				paramList.add("SYS");
				paramList.add("TNR");
				paramList.add("OTR");
				paramList.add("TM");
			} else {
				sb.append(" and type = ?");
				paramList.add("CNT");
			}
		}
		
		hqlDao.executeByHql(sb.toString(), paramList.toArray());
	}

	@Override
	public void markAsRead(String type, String userId) {
		// Marks every message in the type group as read for the user, whatever its current state.
		StringBuffer sb = new StringBuffer("update MessageDO set isRead = 'Y' where userId = ?");
		List<Object> paramList = new ArrayList<Object>();
		paramList.add(userId);
		if("NR".equals(type)) {
			sb.append(" and type in(?, ?, ?, ?)");
			paramList.add("SYS");
			paramList.add("TNR");
			paramList.add("OTR");
			paramList.add("TM");
		} else {
			sb.append(" and type = ?");
			paramList.add("CNT");
		}
		
		hqlDao.executeByHql(sb.toString(), paramList.toArray());
	}

	@Override
	public int getMessageCount(String userId) {
		// Counts unread messages across all types for the user.
		return hqlDao.getTotalCountByHql("select count(id) from MessageDO where isRead = 'N' and userId = ?", userId);
	}

}
