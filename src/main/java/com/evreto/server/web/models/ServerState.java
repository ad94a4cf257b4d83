/*
 * Collects server monitoring values for display, mostly as preformatted strings filled in by
 * setters. Users are added one at a time into separate web and console lists, and cluster nodes
 * are added as NodeState entries whose offered action is derived from their state. The datalog
 * fields read "not connected" until they are set.
 */
package com.evreto.server.web.models;

import com.google.common.collect.Lists;
import com.evreto.commons.types.SimpleState;

import java.io.Serializable;
import java.util.List;

import org.springframework.util.StringUtils;

/**
 * Holds the real time state of the server for monitoring purposes. 
 */
public class ServerState implements Serializable
{
   private String uptime;

   private String inflow;  // Human readable traffic size

   private String outflow; // Human readable traffic size

   private String memory;

   private String currentTime;

   private String datalogRecords = "not connected";   // Number of data log records

   private String datalogStorage = "not connected";   // Data log storage size

   private String jettyState = "";

   private int nofThread;

   private int nofUserSessions; // Number of active user sessions

   /**
    * Kept as a string, unlike the integer user session count, so callers pass preformatted text.
    */
   private String nofTargetSessions; // Number of currently connected sessions

   private boolean retentionProgress; // If datalog retention algorithm is in progress

   private boolean verboseLog;   // Logger verbose mode enabled/disabled

   private List<String> webUsers = Lists.newArrayList(); // List of web logged in users

   private List<String> consoleUsers = Lists.newArrayList(); // List of console logged in users

   private List<NodeState> clusterState = Lists.newArrayList();

   public String getUptime()
   {
      return uptime;
   }

   public void setUptime(String uptime)
   {
      this.uptime = uptime;
   }

   public String getInflow()
   {
      return inflow;
   }

   public void setInflow(String inflow)
   {
      this.inflow = inflow;
   }

   public String getOutflow()
   {
      return outflow;
   }

   public void setOutflow(String outflow)
   {
      this.outflow = outflow;
   }

   public String getMemory()
   {
      return memory;
   }

   public void setMemory(String memory)
   {
      this.memory = memory;
   }

   public String getCurrentTime()
   {
      return currentTime;
   }

   public void setCurrentTime(String currentTime)
   {
      this.currentTime = currentTime;
   }

   public int getNofThread()
   {
      return nofThread;
   }

   public void setNofThread(int nofThread)
   {
      this.nofThread = nofThread;
   }

   public int getNofUserSessions()
   {
      return nofUserSessions;
   }

   public void setNofUserSessions(int nofUserSessions)
   {
      this.nofUserSessions = nofUserSessions;
   }

   public String getNofTargetSessions()
   {
      return nofTargetSessions;
   }

   public void setNofTargetSessions(String nofTargetSessions)
   {
      this.nofTargetSessions = nofTargetSessions;
   }

   /**
    * Blank or null names are ignored, and each list keeps one copy of a name through a linear
    * contains check; the same name can still appear in both the web and console lists.
    */
   public void addUser(String user, boolean console)
   {
      if (!StringUtils.hasText(user))
         return;
      if (console && !consoleUsers.contains(user))
         consoleUsers.add(user);
      else if (!console && !webUsers.contains(user))
         webUsers.add(user);
   }

   public boolean isRetentionProgress()
   {
      return retentionProgress;
   }

   public void setRetentionProgress(boolean retentionProgress)
   {
      this.retentionProgress = retentionProgress;
   }

   public String getDatalogRecords()
   {
      return datalogRecords;
   }

   public void setDatalogRecords(String datalogRecords)
   {
      this.datalogRecords = datalogRecords;
   }

   public String getDatalogStorage()
   {
      return datalogStorage;
   }

   public void setDatalogStorage(String datalogStorage)
   {
      this.datalogStorage = datalogStorage;
   }

   public void addClusterState(String address, SimpleState state, boolean action)
   {
      // Nodes are appended in call order with no duplicate check on the address.
      clusterState.add(new NodeState(address, state, action));
   }

   /**
    * As a non-static inner class, each node holds a reference to its enclosing ServerState, which
    * is serialized along with it.
    */
   class NodeState implements Serializable
   {
      public String address;

      public SimpleState state;

      public String action;

      public boolean active;

      NodeState(String address, SimpleState state, boolean action)
      {
         this.address = address;
         this.state = state;
         // The flag decides whether a switch action is offered: ACTIVE with the flag gives
         // "standby", NOT_ACTIVE with it gives "activate", and without it both get an empty
         // string. Any other state leaves action null and active false; only ACTIVE sets active to
         // true.
         switch (state)
         {
         case ACTIVE:
            this.action = action ? "standby" : "";
            this.active = true;
            break;
         case NOT_ACTIVE:
            this.action = action ? "activate" : "";
            break;
         default:
            break;
         }
      }

      public String getAddress()
      {
         return address;
      }

      public SimpleState getState()
      {
         return state;
      }

      public String getAction()
      {
         return action;
      }

      public boolean isActive()
      {
         return active;
      }
   }

   public List<NodeState> getClusterState()
   {
      return clusterState;
   }

   public boolean isVerboseLog()
   {
      return verboseLog;
   }

   public void setVerboseLog(boolean verboseLog)
   {
      this.verboseLog = verboseLog;
   }

   public List<String> getWebUsers()
   {
      // The live list is returned, so callers that change it change this state.
      return webUsers;
   }

   public List<String> getConsoleUsers()
   {
      return consoleUsers;
   }

   public String getJettyState()
   {
      return jettyState;
   }

   public void setJettyState(String jettyState)
   {
      this.jettyState = jettyState;
   }
}
