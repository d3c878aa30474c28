package unnamed;

enum Status{
	Ok, NotAvail, NewMail;
	/**
	 * Returns a copy of the constants that callers may modify.
	 */
	public static Status[] cloneValues(){
		return Status.values().clone();
	}
}
