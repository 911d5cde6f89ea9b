package com.calnelor.cloudgame.bean;

import java.io.Serializable;

/**
 * Common base of the app's data beans; beans travel in lists and intents, so they are Serializable.
 */
public class BaseBean implements Serializable {
}
