/*
 * Builds and sends one SMTP message with a UTF-8 text body and optional file attachments. The
 * constructor fixes the server, port, encryption mode, login and debug flag. Each sendEmail call
 * makes a fresh session from them through createSession, assembles a multipart message and hands
 * it to Transport. Every messaging or file error is logged and rethrown as SendFailedException,
 * with the original kept as its cause, so callers catch one type.
 */
package com.fennotix.common.util;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.SendFailedException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Sends mail with attachments through an SMTP server with JavaMail. The session is built on
 * System.getProperties(), so JavaMail settings given to the JVM (a proxy, trusted hosts) apply.
 */
public class EmailUtil {

    public static final String TAG = EmailUtil.class.getSimpleName();

    /**
     * The usual port for SMTP over implicit SSL; nothing here applies it, so callers pass the port
     * to the constructor themselves.
     */
    public static final int MAIL_PORT_SSL = 465;

    /**
     * createSession treats this value, and any value other than SSL or STARTTLS, as a plain
     * connection and adds no encryption properties.
     */
    public static final int ENCRY_TYPE_NONE = 0;
    /** The whole connection runs over SSL/TLS. */
    public static final int ENCRY_TYPE_SSL = 1;
    /** A plain connection upgraded with STARTTLS. */
    public static final int ENCRY_TYPE_STARTTLS = 2;
    public static final int ENCRY_TYPE_DEFAULT = ENCRY_TYPE_SSL;

    private final String host;
    private final int port;
    private final int encryType;
    private final boolean isAuth;
    private final String account;
    private final String password;
    private final boolean isDebug;

    public EmailUtil(String host, int port, int encryType, boolean isAuth, String account,
            String password, boolean isDebug) {
        this.host = host;
        this.port = port;
        this.encryType = encryType;
        this.isAuth = isAuth;
        this.account = account;
        this.password = password;
        this.isDebug = isDebug;
    }

    public String getMailHostAccount() {
        return account;
    }

    private Session createSession() {
        Properties props = new Properties();
        // The system properties are copied first, so JVM-wide mail settings apply, and the puts
        // that follow override any of the same keys.
        props.putAll(System.getProperties());
        props.put("mail.transport.protocol", "smtp");
        props.put("mail.smtp.host", host);
        props.put("mail.smtp.port", Integer.toString(port));
        props.put("mail.smtp.auth", Boolean.toString(isAuth));
        if (encryType == ENCRY_TYPE_SSL) {
            props.put("mail.smtp.ssl.enable", "true");
        } else if (encryType == ENCRY_TYPE_STARTTLS) {
            props.put("mail.smtp.starttls.enable", "true");
            // With required set, the send fails instead of going on in clear text when the server
            // does not offer STARTTLS.
            props.put("mail.smtp.starttls.required", "true");
        }
        Authenticator authenticator = null;
        // JavaMail asks the authenticator only when mail.smtp.auth is true, so it is built only in
        // that case.
        if (isAuth) {
            authenticator = new Authenticator() {
                @Override
                protected PasswordAuthentication getPasswordAuthentication() {
                    return new PasswordAuthentication(account, password);
                }
            };
        }
        // getInstance, not getDefaultInstance, gives each send its own session, so one EmailUtil's
        // settings never carry over to another.
        Session session = Session.getInstance(props, authenticator);
        session.setDebug(isDebug);
        return session;
    }

    /**
     * Sends one message with a text body and each file of attachments attached. Any failure is
     * thrown as SendFailedException.
     */
    public void sendEmail(String from, String fromName, String to, String subject, String message,
            List<String> attachments) throws SendFailedException {
        try {
            MimeMessage mail = new MimeMessage(createSession());
            mail.setFrom(new InternetAddress(from, fromName, "UTF-8"));
            // parse accepts a comma-separated list, so to may name several recipients.
            mail.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to));
            mail.setSubject(subject, "UTF-8");
            MimeMultipart multipart = new MimeMultipart();
            MimeBodyPart text = new MimeBodyPart();
            text.setText(message, "UTF-8");
            multipart.addBodyPart(text);
            if (attachments != null) {
                for (String path : attachments) {
                    MimeBodyPart part = new MimeBodyPart();
                    part.attachFile(new File(path));
                    multipart.addBodyPart(part);
                }
            }
            mail.setContent(multipart);
            Transport.send(mail);
        } catch (MessagingException | IOException e) {
            LOG.e(TAG, e);
            SendFailedException failed = new SendFailedException(e.toString());
            // initCause keeps the original exception and its stack trace reachable from the one
            // thrown.
            failed.initCause(e);
            throw failed;
        }
    }
}
