/*
 * Empty model class with no fields or methods, so it holds no state.
 */
package com.fentaro.model;

public class SampleModel {
}
