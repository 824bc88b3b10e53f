/*
 * Checks that HRSessionFactory rejects a configuration that fails validation by throwing
 * SessionConnectionException with the validation message. configuration builds a loopback setup
 * where each of the three message senders has security disabled and the given port. It also sets
 * language U and a work directory in the temporary folder.
 */
package com.quatetro.openhr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.quatetro.openhr.exception.SessionConnectionException;

import java.io.IOException;

import org.apache.commons.configuration.BaseConfiguration;
import org.apache.commons.configuration.Configuration;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class HRSessionFactoryTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Configuration configuration(int port) throws IOException {
        Configuration configuration = new BaseConfiguration();
        configuration.setProperty("openhr_server.server", "127.0.0.1");
        for (String sender : new String[] { "normal_message_sender", "sensitive_message_sender",
                "privilegied_message_sender" }) {
            configuration.setProperty(sender + ".security", "disabled");
            configuration.setProperty(sender + ".port", Integer.toString(port));
        }
        configuration.setProperty("session.languages", "U");
        configuration.setProperty("session.work_directory", folder.newFolder("work").getAbsolutePath());
        return configuration;
    }

    @Test
    public void invalidConfigurationIsRefusedBeforeAnyMessage() throws Exception {
        // With session.languages removed, the expected message names the invalid configuration
        // rather than a connection failure, even though port 1 is given.
        Configuration configuration = configuration(1);
        configuration.clearProperty("session.languages");
        try {
            HRSessionFactory.getFactory().createSession(configuration);
            fail();
        } catch (SessionConnectionException e) {
            assertEquals("The session's configuration isn't valid", e.getMessage());
        }
    }
}
