/*
 * Adds nothing to ImageMapper; Agrotal uses the inherited mapping unchanged.
 */
package com.evreto.controllers.agrotal.idd;

import com.evreto.commons.idd.ImageMapper;

public class AgrotalImageMapper extends ImageMapper {

}
