package com.evreto.server.core;

import com.evreto.commons.utils.JsonBag;

import java.io.OutputStream;

public interface Persistent
{
  void save(OutputStream os) throws Exception;
  JsonBag save(PassFilter filter);           // Filter arbitrary paths
  /**
   * Equivalent to save(PassFilter) with no filtering, saving every path.
   */
  JsonBag save();                            // Same as empty filter -> save everything
}
