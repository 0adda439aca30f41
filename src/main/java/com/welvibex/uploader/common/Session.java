package com.welvibex.uploader.common;

/**
 * Interface for session
 * 
 */
public interface Session {

  /** Puts a parameter to session */
  public void put(String aKey, Object aValue);

  /** Retrieves a parameter from session */
  public Object get(String aKey);

  /** Resets the session */
  public void reset();

  /** Handles a command in the session */
  public void handleCommand(Command cmd);

  /** Returns command parser for this session */
  public CommandParser getParser();

  /** Returns true if this session is ready */
  public boolean isReady();

}
