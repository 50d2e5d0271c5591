/*
 * Abstract Service base with no members of its own; subclasses supply all behaviour.
 */
package com.heytap.cloud.sdk;

import android.app.Service;

public abstract class PushAgentService extends Service {
}
