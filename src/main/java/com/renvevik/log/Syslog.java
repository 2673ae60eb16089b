package com.renvevik.log;

import java.util.Properties;

/**
 * A small logger. Levels: 0 debug, 1 info, 2 warning, 3 error; a message prints when its level is at
 * least the configured one, which is info until configured.
 */
public class Syslog {
  /** The property that {@link #configure(Properties)} reads the level from. */
  public static final String LEVEL_PROPERTY = "syslog.level";
  private static final int INFO = 1;
  private static volatile int _level = INFO;

  public static void configure(int level) {
    _level = level;
  }

  public static void configure(Properties properties) {
    configure(Integer.parseInt(properties.getProperty(LEVEL_PROPERTY, String.valueOf(_level))));
  }

  public static void info(Class<?> source, String text) {
    if (_level <= INFO) {
      System.out.println(source.getSimpleName() + ": " + text);
    }
  }
}
