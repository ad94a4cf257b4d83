/*
 * An empty class with no fields, constructors or methods of its own.
 */
package com.evreto.server.web.models;

public class ProjectModel {
}
