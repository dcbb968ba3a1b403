package storage.api;

import android.content.Context;

/**
 * Key-value storage that is initialised with a context.
 */
public interface Storage {

  /**
   * init runs before get and put; the shown implementations otherwise return defaults.
   */
  public void init(Context context);

  public <T> T get(String key, T defaultValue);

  public <T> void put(String key, T value);

}
