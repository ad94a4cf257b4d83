package com.evreto.server.web.models;

/**
 * Request parameter and model attribute names; the constant name is the literal key, so renaming
 * one changes the key string.
 */
public enum Params
{
   uid,
   sid,
   vid,
   fid,

   ids,
   pos,
   serial,
   cmd,
   alarms,
   otype,
   online,
   debug,
   referrer,
   params,
   lastPage,
   result,
   currentTarget,
   acctype,
   dosagetype,
   mode,
   index,
   object,
   field,
   day,

   valve,
   fert,
   action,
   confirm,
   user,
   impersonating,
   username,
   password,
   email,
   phone,
   role,
   context,

   // Generic entity
   name,
   /**
    * Constants below are mostly grouped by feature; the enum order has no effect on the key
    * strings.
    */
   sequence, // controls site sequence index
   sunit, // Schedule unit  
   push, // push settings to destination
   impersonate, // impersonate another user
   time,

   from,
   until,
   total,

   font,

   internalPort,
   externalPort,

   level,
   download,

   recreate,
   access,
   editedUser,
   newUser,

   names, // List of target names
   locales, // List of site locales
   locale, // selected locale on data entry

   lang, // Selected language

   targets,
   type,
   message,
   subject,
   organization,
   project,
   tab,
   subtab,

   error,
   files,


}
