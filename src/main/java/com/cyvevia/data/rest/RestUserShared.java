/*
 * Defines the account status codes the server sends, each enum constant carrying its integer code.
 * getUserAccountStatus returns a constant's code and fromInteger maps a code back to its constant,
 * so the two are inverses for every defined constant.
 */
package com.cyvevia.data.rest;

public class RestUserShared {
	
	/**
	 * Codes are not consecutive: 12 to 98, 101 to 998, 1001 upward and anything below -1 have no
	 * constant.
	 */
	public static enum UserAccountStatus
	{
		NotSet(-1),
	    AccountCreationSuccess(0),
	    DuplicateEmail(1),
	    DuplicateProviderUserKey(2),
	    DuplicateUserName(3),
	    InvalidAnswer(4),
	    InvalidEmail(5),
	    InvalidPassword(6),
	    InvalidProviderUserKey(7),
	    InvalidQuestion(8),
	    InvalidUserName(9),
	    ProviderError(10),
	    UserRejected(11),
	    InvalidUsernameOrPassword(99),
	    LoginSuccess(100),
	    UnknownError(999),
	    GenericSuccess(1000);
		
		private int status;

		private UserAccountStatus(int status){
			this.status = status;
		}
		
		public int getUserAccountStatus(){
			return status;
		}

		/**
		 * Returns null, not UnknownError, for any code outside the seventeen listed, so callers
		 * such as processResult must handle that null. Example: fromInteger(3) returns
		 * DuplicateUserName, fromInteger(12) returns null.
		 */
		public static UserAccountStatus fromInteger(int x) {
	        UserAccountStatus status = null;
	        
	        switch(x) {
			case -1:
				status = NotSet;
				break;
	        case 0:
	            status = AccountCreationSuccess;
	            break;
	        case 1:
	            status = DuplicateEmail;
	            break;
	        case 2:
	            status = DuplicateProviderUserKey;
	            break;
	        case 3:
	            status = DuplicateUserName;
	            break;
	        case 4:
	            status = InvalidAnswer;
	            break;
	        case 5:
	            status = InvalidEmail;
	            break;
	        case 6:
	            status = InvalidPassword;
	            break;
	        case 7:
	            status = InvalidProviderUserKey;
	            break;
	        case 8:
	            status = InvalidQuestion;
	            break;
	        case 9:
	            status = InvalidUserName;
	            break;
	        case 10:
	            status = ProviderError;
	            break;
	        case 11:
	            status = UserRejected;
	            break;
	        case 99:
	            status = InvalidUsernameOrPassword;
	            break;
	        case 100:
	            status = LoginSuccess;
	            break;
	        case 999:
	            status = UnknownError;
	            break;
	        case 1000:
	            status = GenericSuccess;
	            break;
	        }
	        
	        return status;
	    }
	}



}
