/*
 * Builds the model for an alert page from a title, message and continue link. The four factory
 * methods differ only in the icon file they set, and none of them sets continueText, so it stays
 * null until setContinueText is called.
 */
package com.evreto.server.web.models;

/**
 * Helper class used for alert views.
 */
public class ResultEntry
{
   private String title;

   private String icon;

   private String message;

   /**
    * Target of the continue action; the factories store it as given, including null.
    */
   private String continueLink;

   private String continueText; // Optional text for continue link

   public static ResultEntry makeError(String title, String message, String continueLink)
   {
      // Each call returns a new entry, so changing one result does not affect another.
      ResultEntry entry = new ResultEntry();
      entry.setTitle(title);
      // Error entries use failed.gif; the other factories follow the same steps with info.gif,
      // ok.gif and warn.gif.
      entry.setIcon("failed.gif");
      entry.setMessage(message);
      entry.setContinueLink(continueLink);
      return entry;
   }

   public static ResultEntry makeInfo(String title, String message, String continueLink)
   {
      ResultEntry entry = new ResultEntry();
      entry.setTitle(title);
      entry.setIcon("info.gif");
      entry.setMessage(message);
      entry.setContinueLink(continueLink);
      return entry;
   }

   public static ResultEntry makeSuccess(String title, String message, String continueLink)
   {
      ResultEntry entry = new ResultEntry();
      entry.setTitle(title);
      entry.setIcon("ok.gif");
      entry.setMessage(message);
      entry.setContinueLink(continueLink);
      return entry;
   }

   public static ResultEntry makeWarning(String title, String message, String continueLink)
   {
      ResultEntry entry = new ResultEntry();
      entry.setTitle(title);
      entry.setIcon("warn.gif");
      entry.setMessage(message);
      entry.setContinueLink(continueLink);
      return entry;
   }

   public String getTitle()
   {
      return title;
   }

   public void setTitle(String title)
   {
      this.title = title;
   }

   public String getIcon()
   {
      return icon;
   }

   public void setIcon(String icon)
   {
      this.icon = icon;
   }

   public String getMessage()
   {
      return message;
   }

   public void setMessage(String message)
   {
      this.message = message;
   }

   public String getContinueLink()
   {
      return continueLink;
   }

   public void setContinueLink(String continueLink)
   {
      this.continueLink = continueLink;
   }

   public String getContinueText()
   {
      return continueText;
   }

   public void setContinueText(String continueText)
   {
      this.continueText = continueText;
   }
}
