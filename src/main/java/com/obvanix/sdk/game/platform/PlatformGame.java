package com.obvanix.sdk.game.platform;
