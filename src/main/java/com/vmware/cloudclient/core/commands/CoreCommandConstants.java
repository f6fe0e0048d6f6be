package com.vmware.cloudclient.core.commands;

/**
 *
 * This class has all core command constants
 *
 */
public class CoreCommandConstants {
   
   /**
    * Paging defaults: pages are numbered from 1, with 25 items per page.
    */
   public static Integer DEFAULT_PAGE_SIZE = 25;

   public static Integer DEFAULT_PAGE_NUMBER = 1;
}
