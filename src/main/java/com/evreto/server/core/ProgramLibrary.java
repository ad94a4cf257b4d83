package com.evreto.server.core;

import com.evreto.commons.types.ID;
import com.evreto.controllers.dream.model.Program;

import java.util.List;

/**
 * This interface defines program library services.
 */

public interface ProgramLibrary extends Initializable
{
  /**
   * This method returns the list of user programs.
   * @param oid This parameter may be an object or a device ID.
   * @return A list of programs.
   */
  
  List<Program> getPrograms(ID oid);

  //-----------------------------------------------------------

  /**
   * This method saves user programs.
   * @param oid This parameter may be an object or a device ID.
   * @param programs A list of programs to save.
   */
  
  void savePrograms(ID oid, List<Program> programs) throws Exception;

  //------------------------------------------------------------

  /**
   * Deletes programs.
   * @param oid This parameter may be an object or a device ID.
   */
  
  void deletePrograms(ID oid) throws Exception;
}
