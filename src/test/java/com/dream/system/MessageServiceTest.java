/*
 * Tests the message service: mail sent to users through a live SMTP server run by GreenMail, and
 * the life of a user's stored messages. sendsMailToTheUsers saves mail settings aimed at the
 * server's dynamic port, adds three users and sends to them. Sending is refused without a subject;
 * once a subject is set, the mail reaches all recipients with its line breaks turned into br tags
 * and the footer added. keepsTheMessagesOfAUser counts, lists, opens, marks and deletes messages,
 * then waits for a TM notice to get its subject.
 */
package com.dream.system;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Date;
import java.util.List;

import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.springframework.beans.factory.annotation.Autowired;

import com.dream.SignedInBeanTest;
import com.dream.common.utils.MessageUtils;
import com.dream.message.domain.MailDO;
import com.dream.message.domain.MessageDO;
import com.dream.system.domain.UserDO;
import com.dream.system.service.MessageService;
import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;

class MessageServiceTest extends SignedInBeanTest {

	/** a real SMTP server on a free port of localhost */
	@RegisterExtension
	static GreenMailExtension smtp = new GreenMailExtension(ServerSetupTest.SMTP.dynamicPort())
			.withConfiguration(GreenMailConfiguration.aConfig().withUser("dream@localhost", "secret"));

	@Autowired
	MessageService messageService;

	@Test
	void sendsMailToTheUsers() throws Exception {
		// the mail settings row of data.sql, pointed at the test's SMTP server
		MailDO mail = new MailDO();
		mail.setId("MAIL_EMAIL");
		mail.setType(MailDO.MAIL_TYPE_EMAIL);
		mail.setHost("localhost");
		// The port is known only once the extension has started the server.
		mail.setPort(smtp.getSmtp().getPort());
		mail.setSender("dream@localhost");
		// The sender and password match the account registered on the extension.
		mail.setPassword("secret");
		mail.setFooter("Dream platform");
		hqlDao.saveOrUpdateObject(mail);
		for (String name : new String[] { "ann", "bob", "cyd" }) {
			UserDO user = new UserDO();
			user.setId("svc2-" + name);
			user.setUsername("svc2-" + name);
			user.setName(name);
			user.setEmail(name + "@localhost");
			hqlDao.saveObject(user);
		}
		MessageDO email = new MessageDO();
		// Recipients are user ids joined by commas; the mail goes to the addresses stored on those
		// users.
		email.setTos("svc2-ann,svc2-bob");
		email.setCc("svc2-cyd");
		email.setContent("Plan ready\nsee it");
		// Without a subject the service returns a message text instead of sending, and nothing
		// reaches the server.
		assertEquals("邮件主题不能为空！", messageService.sendMail(email));
		assertEquals(0, smtp.getReceivedMessages().length);

		email.setSubject("Weekly plan");
		// An empty string is returned when the mail was sent.
		assertEquals("", messageService.sendMail(email));
		MimeMessage[] received = smtp.getReceivedMessages();
		// Three copies arrive, one per recipient across tos and cc, and each copy lists all three
		// addresses.
		assertEquals(3, received.length);
		assertEquals("Weekly plan", received[0].getSubject());
		assertEquals("[ann@localhost, bob@localhost, cyd@localhost]", List.of(received[0].getAllRecipients()).toString());
		String body = GreenMailUtil.getBody(received[0]);
		assertTrue(body.contains("Plan ready<br>see it") && body.contains("Dream platform"), body);
	}

	@Test
	void keepsTheMessagesOfAUser() throws Exception {
		// Five messages for svc2-ann of types SYS, TNR, CNT, OTR and TM; only m4 is marked read.
		String[][] rows = { { "m1", "SYS", "N" }, { "m2", "TNR", "N" }, { "m3", "CNT", "N" }, { "m4", "OTR", "Y" }, { "m5", "TM", "N" } };
		for (String[] row : rows) {
			MessageDO m = new MessageDO();
			m.setId("svc2-" + row[0]);
			m.setUserId("svc2-ann");
			m.setType(row[1]);
			m.setIsRead(row[2]);
			m.setForm("1");
			m.setCreatedTime(new Date());
			hqlDao.saveObject(m);
		}
		// Only the four unread messages are counted.
		assertEquals(4, messageService.getMessageCount("svc2-ann"));
		assertEquals(4, messageService.getMessageList("NR", null, "svc2-ann").size());
		// The INR filter narrows the unread list from four to three.
		assertEquals(3, messageService.getMessageList("NR", "INR", "svc2-ann").size());
		// form holds the sender's id, which is read back as the username Administrator.
		assertEquals("Administrator", messageService.getMessageList("CT", null, "svc2-ann").get(0).getUsername());
		messageService.openMessage("svc2-m1");
		messageService.markAsRead("NR", "svc2-ann");
		assertEquals(1, messageService.getMessageCount("svc2-ann"));
		messageService.delMessage(null, "NR", "svc2-ann");
		// With null ids and NR, every message of the user is removed except m3.
		List<String> left = hqlDao.getAllByHql("select id from MessageDO where userId = 'svc2-ann'");
		assertEquals(List.of("svc2-m3"), left);

		// a hand-over notice (as /workflow/saveTransmitWorkflow sends it) is mailed under its own subject
		MessageDO notice = new MessageDO();
		// svc2-dan is never saved as a user here, yet the message is still stored under that user
		// id.
		notice.setTos("svc2-dan");
		notice.setType("TM");
		notice.setContent("Handed over to you");
		MessageUtils.sendMessage(notice);
		MessageDO mailed = hqlDao.getObjectByHql("from MessageDO where userId = 'svc2-dan'");
		// waitFor polls until the subject appears on the stored message, rather than reading it
		// once.
		waitFor(() -> mailed.getSubject() != null);
		assertEquals("Hand-over notice", mailed.getSubject());
	}
}
