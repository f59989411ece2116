<%-- The same form as NoJSNewUser.jsp: operation 4.3 loads a user into it, and a new user with a mistake comes back here. --%>
<%@ include file="NoJSNewUser.jsp" %>
