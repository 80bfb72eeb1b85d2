/*
 * Empty entity class with no fields or methods, carrying no data.
 */
package com.daldarix.upsdk.entity;

public class DetailTaskAd {
}
