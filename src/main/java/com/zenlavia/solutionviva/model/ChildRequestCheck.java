/*
 * Declares an empty model class with no fields or methods.
 */
package com.zenlavia.solutionviva.model;

public class ChildRequestCheck {

}
