package com.callevex.update;

/** Remote update check; UpdateFactory.getUpdate returns none yet. */
public interface IRemoteUpdate {
}
