/*
 * Empty public class with no fields or methods.
 */
package org.cocos2dx.lib;

public class Cocos2dDisplayInfo {
}
