/*
 * Connects an SMTP listener to local profiles. startServer hands this object to SmtpServer as its
 * consumer on the configured local port, and isEmailAcceptable and handleMessage act as its
 * callbacks. Both callbacks compare addresses case-insensitively with the sender address of every
 * profile fetched from ProfileManager. handleMessage passes each matching message to
 * MessagingEngine under the profile's id.
 */
package com.velronia.mailjunction.smtp;

import com.velronia.commons.util.logging.LoggingFW;
import com.velronia.commons.util.net.smtp.server.SmtpServer;
import com.velronia.commons.util.net.smtp.server.SmtpServerConsumer;
import com.velronia.mailjunction.domain.Profile;
import com.velronia.mailjunction.domain.ProfileManager;
import com.velronia.mailjunction.engine.MessagingEngine;
import com.velronia.mailjunction.util.MailJunctionConfig;

import java.util.List;

public class LocalSmtpServer implements SmtpServerConsumer {
    private SmtpServer server = new SmtpServer();

    /**
     * Created on the first getInstance call and returned to every later caller.
     */
    private static LocalSmtpServer singleton = null;

    private LocalSmtpServer() {
    }

    public void displayError(String errorMessage) {
        LoggingFW.log(40000, this, errorMessage);
    }

    public static LocalSmtpServer getInstance() {
        if (singleton == null) {
            singleton = new LocalSmtpServer();
        }
        return singleton;
    }

    public void handleMessage(String ipAddress, String from, List recipients, String subject, byte[] body) {
        Profile[] profiles = ProfileManager.getInstance().fetchAllProfiles();
        if (profiles == null) {
            return;
        }

        // Each profile is tested against each recipient entry, so a recipient listed twice queues
        // the message twice for that profile. The text argument decodes the body bytes with the
        // platform default charset.
        for (int i = 0; i < profiles.length; i++) {
            for (int j = 0; j < recipients.size(); j++) {
                String emailAddress = (String) recipients.get(j);
                if (profiles[i].getSenderMail().toLowerCase().equals(emailAddress.toLowerCase())) {
                    MessagingEngine.getInstance().addNewEmail(profiles[i].getProfileId(), new String(body), body);
                }
            }
        }

    }

    /**
     * Returns null to accept the address and the error text to refuse it, including when no
     * profiles can be fetched.
     */
    public String isEmailAcceptable(String emailAddress) {
        String errorMsg = "No local user found";
        Profile[] profiles = ProfileManager.getInstance().fetchAllProfiles();
        if (profiles == null) {
            return errorMsg;
        }

        for (int i = 0; i < profiles.length; i++) {
            if (profiles[i].getSenderMail().toLowerCase().equals(emailAddress.toLowerCase())) {
                return null;
            }
        }

        return errorMsg;
    }

    public void startServer() {
        server.startServer(MailJunctionConfig.getInstance().getLocalSmtpServerPort(), this);
    }

    public void stopServer() {
        server.stopServer();
    }

}
