/*
 * Declares an empty abstract class with no fields or methods.
 */
package kr.ixralio.epic7;

abstract public class BaseMarker
{
}
