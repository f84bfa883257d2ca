/*
 * Inherits the ambassador's picture field unchanged, with nothing added.
 */
package com.beltario.objects;

public class MyOrganizationObjectCombine extends MyOrganizationAmbObject {
}
