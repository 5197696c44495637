/*
 * Loads ak_config.properties from the class path once, on the first getInstance call, and answers
 * key lookups with a default for missing keys. A missing or unreadable file is only logged, which
 * leaves the properties empty so every lookup returns its default.
 */
package cc.sylerel.framework.util;

import java.io.InputStream;
import java.util.Properties;

/**
 * SDK 的配置，从类路径上的 ak_config.properties 读取
 */
public class PlatformConfig {
    private static final String CONFIG_FILE = "ak_config.properties";
    private static PlatformConfig instance;
    private final Properties mProperties = new Properties();

    private PlatformConfig() {
        try (InputStream in = PlatformConfig.class.getClassLoader().getResourceAsStream(CONFIG_FILE)) {
            if (in != null) {
                mProperties.load(in);
            } else {
                AKLogUtil.e(CONFIG_FILE + " not found");
            }
        } catch (Exception e) {
            AKLogUtil.e(CONFIG_FILE + " not read: " + e);
        }
    }

    /**
     * synchronized so that concurrent first calls build exactly one instance; the file is never
     * reloaded afterwards.
     */
    public static synchronized PlatformConfig getInstance() {
        if (instance == null) {
            instance = new PlatformConfig();
        }
        return instance;
    }

    /**
     * A key present with an empty value returns the empty string, not the default.
     */
    public String getData(String key, String defaultValue) {
        return mProperties.getProperty(key, defaultValue);
    }
}
