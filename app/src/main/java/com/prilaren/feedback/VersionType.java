package com.prilaren.feedback;

/**
 * The store channel of this build, given to FeedbackManager.init and sent with each message.
 */
public enum VersionType {
    VERSION_GP
}
