/*
 * A deprecated set of photo kinds, held in Photo.photoType.
 */
package no.ralmetix.vigilo.apilibrary.models;

@Deprecated
public enum PhotoType {

    CHILD, EMPLOYEE
}
