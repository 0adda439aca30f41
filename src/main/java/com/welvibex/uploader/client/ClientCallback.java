package com.welvibex.uploader.client;

import com.welvibex.uploader.common.Command;

/**
 * What a ServerConnection tells its owner: the connection is open, it failed or was lost, or a
 * frame came for a command this side never sent.
 */
public interface ClientCallback {

  default void onOpen() {
  }

  default void onConnectionFailed() {
  }

  /**
   * Runs on the receiver thread, so no further frames are read until it returns.
   */
  default void handleUnexpectedCommand(Command cmd) {
  }
}
