package com.evreto.server.core;

//----------------------------------------------------
// For save() - the contained objects are saved as IDs rather than paths
//
public interface PassFilterIDD extends PassFilter {}
