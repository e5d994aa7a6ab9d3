package com.valletra.domain;

/**
 * A high-quality file location of an online song. SearchFragment keeps a field of this type.
 */
public class HQLocation {
}
