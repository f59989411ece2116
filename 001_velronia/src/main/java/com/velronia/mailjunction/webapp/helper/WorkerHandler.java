package com.velronia.mailjunction.webapp.helper;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class WorkerHandler {
    protected HttpServletRequest request;
    protected HttpServletResponse response;

    protected AdminWorker worker;

    /**
     * Request and response are captured at construction, so the handler must be built after the
     * worker has the current request set.
     */
    public WorkerHandler(AdminWorker worker)
    {
        this.request = worker.getRequest();
        this.response = worker.getResponse();
        this.worker = worker;
    }

    /**
     * Every handler must provide an implementation of this function. The
     * return value should indicate if the request was fully serviced; not
     * serviced (may be next handler in the queue might do so).
     */
    public abstract boolean handle();

    /**
     * Switch control to the specified JSP.
     */
    protected void dispatchToJsp(
        String jspFileName)
    {
        // Goes through the worker, which holds the servlet; dispatch failures are logged there,
        // not thrown.
        worker.dispatchToJSP(jspFileName);
    }

}
