package com.velrevex.sdk.webrtc

/**
 * An app's processor for captured camera frames, handed to the video source at preview start.
 */
interface GLRender
